// Stand-in for the Freshchat SDK's exception thrown by Freshchat.setUser.
package com.freshchat.consumer.sdk.exception;

public class MethodNotAllowedException extends Exception {
}
