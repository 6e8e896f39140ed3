// Stand-in for the platform SDK: the platform's login result, sent to the game as JSON.
package com.dh.platform.entities;

public class DHPlatformLoginResult {
    final String type;
    final String openid;
    final String token;

    public DHPlatformLoginResult(String type, String openid, String token) {
        this.type = type;
        this.openid = openid;
        this.token = token;
    }
}
