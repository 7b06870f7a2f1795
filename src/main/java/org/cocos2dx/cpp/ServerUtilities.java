/*
 * Declares an empty final class with no fields or methods.
 */
package org.cocos2dx.cpp;

public final class ServerUtilities {

}
