// Stand-in for the Unity engine's activity: the engine is not rebuilt here, so the game's main
// activity runs as a plain Activity.
package com.unity3d.player;

import android.app.Activity;

/**
 * Empty here, unlike Unity's, which creates and hosts the player view.
 */
public class UnityPlayerActivity extends Activity {
}
