package com.mobfox.sdk;

/**
 * Stand-in for MobFox's failed-request error (the ad network is not rebuilt here).
 */
public class RequestException extends Exception {
}
