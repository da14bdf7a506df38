/*
 * Plays one sound resource at a time, replacing any sound already playing. play does nothing
 * unless enabled is set; it closes the previous player through stop, builds a new one from the
 * resource, applies the stored volume and loop count, then starts it. Errors are logged, not
 * thrown.
 */
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer
{
  private Player      player;
  /**
   * Level passed to VolumeControl.setLevel, whose range is 0 to 100.
   */
  private byte        volume = 50;            //0-100
  public boolean enabled;


  //---------------------------------------------------------------------------------------------
  public final void play( String filename, String type, byte numberOfLoops )
  {
    if( !enabled )
    {
      return;
    }

    try
    {
      stop();
      //播放声音
      player = Manager.createPlayer( filename.getClass().getResourceAsStream( filename ),
          type );

      // The player must be realized before getControl can return its controls.
      player.realize();
      //设置播放音量
      VolumeControl vCont = (VolumeControl) ( (Controllable) player ).getControl( "VolumeControl" );
      vCont.setLevel( volume );
      player.setLoopCount( numberOfLoops );
      player.start();

    }
    catch( Exception e )
    {
      Logger.logError( e );
    }

    return;

  }/* End of method play */

  //---------------------------------------------------------------------------------------------
  public final void stop()
  {
    try
    {
      if( player != null )
      {
        player.stop();
        player.close();
        // Clearing the field makes a repeated stop call do nothing.
        player = null;
      }
    }
    catch( Exception e )
    {
      Logger.logError( e );
    }

  }/* End of method stop */


} /* End of class SoundPlayer */
