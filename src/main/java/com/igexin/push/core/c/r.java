package com.igexin.push.core.c;

import com.igexin.push.core.f_2;

class r extends com.igexin.push.b.d {
  final i a;

  r(i owner) {
    this.a = owner;
  }

  @Override
  public void a() {
    i.access$3800(i.a(), this.d, 16, String.valueOf(f_2.N));
  }
}
