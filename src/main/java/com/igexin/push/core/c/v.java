/*
 * Converts the constructor's string with the owner's access$4000 and passes it under code 30 to
 * i.access$3900.
 */
package com.igexin.push.core.c;

class v extends com.igexin.push.b.d {
  final i b;
  final String a;

  v(i owner, String value) {
    this.b = owner;
    this.a = value;
  }

  @Override
  public void a() {
    i.access$3900(i.a(), this.d, 30, i.access$4000(this.b, this.a));
  }
}
