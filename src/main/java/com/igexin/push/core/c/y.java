/*
 * When a() runs, passes code 32 and String.valueOf(f_2.K) to i.access$3800.
 */
package com.igexin.push.core.c;

import com.igexin.push.core.f_2;

class y extends com.igexin.push.b.d {
  final i a;

  y(i owner) {
    this.a = owner;
  }

  @Override
  public void a() {
    i.access$3800(i.a(), this.d, 32, String.valueOf(f_2.K));
  }
}
