/*
 * When a() runs, passes f_2.z unchanged with code 46 to i.access$3800.
 */
package com.igexin.push.core.c;

import com.igexin.push.core.f_2;

class ak extends com.igexin.push.b.d {
  final i a;

  ak(i owner) {
    this.a = owner;
  }

  @Override
  public void a() {
    i.access$3800(i.a(), this.d, 46, f_2.z);
  }
}
