/*
 * Captures a boolean and passes its text, "true" or "false", with code 40 to i.access$3800.
 */
package com.igexin.push.core.c;

class ab extends com.igexin.push.b.d {
  final i b;
  final boolean a;

  ab(i owner, boolean flag) {
    this.b = owner;
    this.a = flag;
  }

  @Override
  public void a() {
    i.access$3800(i.a(), this.d, 40, String.valueOf(this.a));
  }
}
