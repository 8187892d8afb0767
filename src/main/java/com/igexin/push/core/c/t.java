/*
 * When a() runs, passes code 18 and String.valueOf(f_2.R) to i.access$3800.
 */
package com.igexin.push.core.c;

import com.igexin.push.core.f_2;

class t extends com.igexin.push.b.d {
  final i a;

  t(i owner) {
    this.a = owner;
  }

  @Override
  public void a() {
    i.access$3800(i.a(), this.d, 18, String.valueOf(f_2.R));
  }
}
