package com.igexin.push.core.c;

import com.igexin.push.core.f_2;

class aj extends com.igexin.push.b.d {
  final i a;

  aj(i owner) {
    this.a = owner;
  }

  @Override
  public void a() {
    i.access$3800(i.a(), this.d, 2, f_2.y);
    // A stored value of six or more characters is kept as it is.
    String stored = com.igexin.push.util.f.c();
    // regenerate when the stored value is missing or too short
    if (stored == null || stored.length() <= 5) {
      com.igexin.push.util.f.e();
    }
  }
}
