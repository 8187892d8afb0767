/*
 * When a() runs, passes code 17 and String.valueOf(f_2.P) to i.access$3800.
 */
package com.igexin.push.core.c;

import com.igexin.push.core.f_2;

class s extends com.igexin.push.b.d {
  final i a;

  s(i owner) {
    this.a = owner;
  }

  @Override
  public void a() {
    i.access$3800(i.a(), this.d, 17, String.valueOf(f_2.P));
  }
}
