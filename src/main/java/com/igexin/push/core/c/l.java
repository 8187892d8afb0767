/*
 * When a() runs, passes code 12 and String.valueOf(f_2.J) to i.access$3800.
 */
package com.igexin.push.core.c;

import com.igexin.push.core.f_2;

class l extends com.igexin.push.b.d {
  final i a;

  l(i owner) {
    this.a = owner;
  }

  @Override
  public void a() {
    i.access$3800(i.a(), this.d, 12, String.valueOf(f_2.J));
  }
}
