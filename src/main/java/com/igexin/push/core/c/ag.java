/*
 * Passes f_2.y under code 2, then f_2.r and f_2.s converted by the owner's access$4000 under codes
 * 1 and 20.
 */
package com.igexin.push.core.c;

import com.igexin.push.core.f_2;

class ag extends com.igexin.push.b.d {
  final i a;

  ag(i owner) {
    this.a = owner;
  }

  @Override
  public void a() {
    i store = i.a();
    i.access$3800(store, this.d, 2, f_2.y);
    i.access$3900(store, this.d, 1, i.access$4000(this.a, String.valueOf(f_2.r)));
    i.access$3900(store, this.d, 20, i.access$4000(this.a, f_2.s));
    // Runs only after all three values have been passed.
    this.a.h();
  }
}
