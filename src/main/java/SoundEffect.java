/*
 * Loads a numbered sound resource fully into memory and wraps it in a media Player that loops. The
 * id picks the content type, and any loading failure is rethrown unchecked through sneakyThrow.
 */
import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class SoundEffect
{
  private String resourcePath;
  private Player player;
  private byte[] data;

  public SoundEffect(int soundResId)
  {
    try
    {
      this.resourcePath = ("/res/a" + soundResId);
      InputStream in = "".getClass().getResourceAsStream(this.resourcePath);
      // The buffer is sized from available() and filled by a single read, so the whole resource
      // must be available at once.
      this.data = new byte[in.available()];
      in.read(this.data);
      in.close();
      // Ids below 100 are given the MIDI type and ids of 200 or more the AMR type.
      this.player = Manager.createPlayer(new ByteArrayInputStream(this.data), 
        soundResId >= 100 ? soundResId >= 200 ? "audio/amr" : "audio/x- " : "audio/midi");
    }
    catch (Throwable t)
    {
      throw sneakyThrow(t);
    }
  }

  public final boolean play() 
  {
    // A loop count of -1 repeats the sound until stop is called.
    this.player.setLoopCount(-1);
    try
    {
      this.player.start();
    }
    catch (MediaException e)
    {
      return false;
    }
    return true;
  }

  public final void stop() {
    if (this.player == null) {
      return;
    }
    try
    {
      this.player.stop();
    }
    catch (MediaException e)
    {
    }
  }

  public final String toString() {
    return new StringBuffer().append("soundClass-> name:").append(this.resourcePath).toString();
  }

  // Rethrows any throwable unchanged without declaring it
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
