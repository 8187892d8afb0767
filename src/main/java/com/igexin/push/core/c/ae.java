/*
 * When a() runs, passes code 8 and String.valueOf(f_2.G) to i.access$3800.
 */
package com.igexin.push.core.c;

import com.igexin.push.core.f_2;

class ae extends com.igexin.push.b.d {
  final i a;

  ae(i owner) {
    this.a = owner;
  }

  @Override
  public void a() {
    i.access$3800(i.a(), this.d, 8, String.valueOf(f_2.G));
  }
}
