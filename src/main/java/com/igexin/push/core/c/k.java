/*
 * When a() runs, passes f_2.A unchanged with code 48 to i.access$3800.
 */
package com.igexin.push.core.c;

import com.igexin.push.core.f_2;

class k extends com.igexin.push.b.d {
  final i a;

  k(i owner) {
    this.a = owner;
  }

  @Override
  public void a() {
    i.access$3800(i.a(), this.d, 48, f_2.A);
  }
}
