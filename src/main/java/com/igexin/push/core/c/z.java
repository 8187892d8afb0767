/*
 * When a() runs, passes code 6 and String.valueOf(f_2.F) to i.access$3800.
 */
package com.igexin.push.core.c;

import com.igexin.push.core.f_2;

class z extends com.igexin.push.b.d {
  final i a;

  z(i owner) {
    this.a = owner;
  }

  @Override
  public void a() {
    i.access$3800(i.a(), this.d, 6, String.valueOf(f_2.F));
  }
}
