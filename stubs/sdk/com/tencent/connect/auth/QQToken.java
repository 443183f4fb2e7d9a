// Stand-in for the QQ connect SDK token: opaque and empty.
package com.tencent.connect.auth;

public class QQToken {
}
