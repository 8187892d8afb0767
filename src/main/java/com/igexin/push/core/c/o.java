/*
 * When a() runs, passes code 11 and String.valueOf(f_2.I) to i.access$3800.
 */
package com.igexin.push.core.c;

import com.igexin.push.core.f_2;

class o extends com.igexin.push.b.d {
  final i a;

  o(i owner) {
    this.a = owner;
  }

  @Override
  public void a() {
    i.access$3800(i.a(), this.d, 11, String.valueOf(f_2.I));
  }
}
