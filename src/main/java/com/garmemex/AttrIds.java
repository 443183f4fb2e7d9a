/*
 * Declares an empty public final class that holds no members.
 */
package com.garmemex;

public final class AttrIds {
}
