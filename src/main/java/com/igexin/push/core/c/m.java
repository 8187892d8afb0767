/*
 * Captures a long and passes its decimal text, e.g. 1500 as "1500", under code 21.
 */
package com.igexin.push.core.c;

class m extends com.igexin.push.b.d {
  final i b;
  final long a;

  m(i owner, long value) {
    this.b = owner;
    this.a = value;
  }

  @Override
  public void a() {
    i.access$3800(i.a(), this.d, 21, String.valueOf(this.a));
  }
}
