// Stand-in for the licence library's callback: a() licensed, a(m) error, b() not licensed.
package com.android.vending.licensing;

public interface l {
    void a();

    void a(m errorCode);

    void b();
}
