/*
 * Declares an empty final class with no fields, methods or constructors.
 */
package com.briratec.lib;

public final class EmptyHolder
{
}
