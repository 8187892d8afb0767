/*
 * Passes the constructor's string unchanged with code 3 to i.access$3800.
 */
package com.igexin.push.core.c;

class af extends com.igexin.push.b.d {
  final i b;
  final String a;

  af(i owner, String value) {
    this.b = owner;
    this.a = value;
  }

  @Override
  public void a() {
    i.access$3800(i.a(), this.d, 3, this.a);
  }
}
