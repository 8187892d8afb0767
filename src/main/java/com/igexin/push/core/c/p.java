/*
 * When a() runs, passes f_2.L unchanged with code 13 to i.access$3800.
 */
package com.igexin.push.core.c;

import com.igexin.push.core.f_2;

class p extends com.igexin.push.b.d {
  final i a;

  p(i owner) {
    this.a = owner;
  }

  @Override
  public void a() {
    i.access$3800(i.a(), this.d, 13, f_2.L);
  }
}
