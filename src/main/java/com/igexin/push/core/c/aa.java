/*
 * When a() runs, passes the instance from i.a(), the inherited d, code 47 and f_2.au as text to
 * i.access$3800.
 */
package com.igexin.push.core.c;

import com.igexin.push.core.f_2;

class aa extends com.igexin.push.b.d {
  final i a;

  aa(i owner) {
    this.a = owner;
  }

  @Override
  public void a() {
    i.access$3800(i.a(), this.d, 47, String.valueOf(f_2.au));
  }
}
