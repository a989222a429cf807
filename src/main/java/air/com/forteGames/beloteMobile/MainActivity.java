/*
 * Declares an activity that adds nothing to the GameActivity it extends.
 */
package air.com.forteGames.beloteMobile;

import org.velritor.lime.GameActivity;

public class MainActivity extends GameActivity 
{
}
