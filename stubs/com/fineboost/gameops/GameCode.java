// Stand-in for the publisher's game-server SDK com.fineboost (not served here; these classes play its server): a CD key and its content (a JSON object).
package com.fineboost.gameops;

public class GameCode {
    public String cdkey;
    private final String content;

    GameCode(String cdkey, String content) {
        this.cdkey = cdkey;
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
