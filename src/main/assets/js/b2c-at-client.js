/* b2c-at-client.js: copied with jQuery and Zepto to the app's jquery/ folder at start (LocalMainActivity.copyJsAssets); no code of the app calls into it. */
