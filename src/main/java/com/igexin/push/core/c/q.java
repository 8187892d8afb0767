/*
 * When a() runs, passes code 15 and String.valueOf(f_2.M) to i.access$3800.
 */
package com.igexin.push.core.c;

import com.igexin.push.core.f_2;

class q extends com.igexin.push.b.d {
  final i a;

  q(i owner) {
    this.a = owner;
  }

  @Override
  public void a() {
    i.access$3800(i.a(), this.d, 15, String.valueOf(f_2.M));
  }
}
