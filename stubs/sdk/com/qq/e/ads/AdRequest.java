// Stand-in for the GDT (com.qq.e) ad SDK ad request.
package com.qq.e.ads;

public class AdRequest {
}
