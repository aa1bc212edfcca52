package cn.sharesdk.framework;

/** Stand-in for ShareSDK's Platform: a share target; none is reachable here. */
public class Platform {
}
