/*
 * Empty type taken by PlatformBase.callPlatformSupportThirdShare; it holds no fields.
 */
package com.ralsator.aggregationSdk.beans;

public class ShareInfo {
}
