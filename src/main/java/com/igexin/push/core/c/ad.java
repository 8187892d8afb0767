package com.igexin.push.core.c;

class ad extends com.igexin.push.b.d {
  final i c;
  final boolean a;
  final String b;

  /**
   * The value passes through the owner's access$4000 before being written with access$3900.
   */
  ad(i owner, boolean flag, String value) {
    this.c = owner;
    this.a = flag;
    this.b = value;
  }

  @Override
  public void a() {
    // the flag selects which of the two keys receives the value
    i.access$3900(i.a(), this.d, this.a ? 50 : 49, i.access$4000(this.c, this.b));
  }
}
