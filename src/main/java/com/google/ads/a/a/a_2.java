/*
 * Holds a map that the constructor creates and b() replaces with a new HashMap.
 */
package com.google.ads.a.a;

import java.util.HashMap;
import java.util.Map;

public class a_2 {
  private boolean a = false;

  private Map b;

  public a_2() {
    b();
  }

  public final Map c() {
    return b;
  }

  public a_2 b() {
    b = new HashMap();
    return this;
  }
}
