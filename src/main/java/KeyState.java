import javax.microedition.lcdui.Canvas;

/**
 * <code>KeyState</code> is a class for providing keys' state to what
 * keys are held or pressed.
 *
 */

public final class KeyState
{
  /** Keys currently down. */
  private static int m_keyStatus;
  /** Keys that went down at the last update. */
  private static int m_lastKeyPressed;

  /** Key bits collected by <code>queueKey</code>. */
  private static int m_pressedKeys;

  /**
   * Ring buffer: one slot always stays empty to tell full from empty, so at most 5 states queue.
   */
  private final static byte m_maxKeyBufferLen = 6;
  /** Ring buffer of queued key states. */
  private static int[] m_keyBuffer = new int[m_maxKeyBufferLen];

  /** Write and read positions of the key buffer. */
  private static int m_bkBufferPos, m_fwBufferPos;

  /** 是否屏蔽全部按键 */
  public static boolean enabled = false;

  //---------------------------------------------------------------------------------------------
  /**
   * <code>reset</code> is a method to clear the key state and the key buffer.
   */
  public static void reset()
  {
    m_keyStatus = 0;
    m_lastKeyPressed = 0;
    m_doubleTapKey = 0;
    m_lastPressed = 0;
    m_eventRef = 0;
    m_pressedKeys = 0;

    for( int i = 0; i < m_maxKeyBufferLen; i ++ )
    {
      m_keyBuffer[i] = 0;
    }

    m_fwBufferPos  = 0;
    m_bkBufferPos = 0;

    enabled = false;
  }
  //---------------------------------------------------------------------------------------------
  /**
   * <code>update</code> is a method to update the key state. The key status is taken from the
   * key buffer, or from <code>m_pressedKeys</code> when the buffer is empty.
   */
  public static void update()
  {
    int currKey;

    // With an empty buffer the latest accumulated bits are reused, so a key stays down for later
    // updates.
    if( m_bkBufferPos == m_fwBufferPos )
    {
      currKey = m_pressedKeys;
    }
    else
    {
      currKey = m_keyBuffer[m_fwBufferPos];
      m_fwBufferPos = ( m_fwBufferPos + 1 ) % m_maxKeyBufferLen;
    }

    // Only keys that were not down at the previous update count as pressed
    m_lastKeyPressed = ~m_keyStatus & currKey;
    m_keyStatus = currKey;

    m_eventRef ++;

    if( m_lastKeyPressed != 0 )
    {
      // Use this field for counting intervals between two key pressed to determine whether
      // double tap is performed.
      if( m_lastPressed == m_lastKeyPressed &&
           m_eventRef < 4 )
      {
        // This is an double tap
        m_doubleTapKey = m_lastKeyPressed;
        m_lastPressed = 0;
        return;
      }
      else
      {
        // OK, reset event different between this and previous pressed key event.
        m_eventRef = 0;
        m_doubleTapKey = 0;
        m_lastPressed = m_lastKeyPressed;

      }
    }
    else
    {
      // We're not pressing any key, but make sure there's no double tap to perform.
      if( m_doubleTapKey != 0 )
      {
        m_doubleTapKey = 0;
      }
    }

    return;
  }
  //---------------------------------------------------------------------------------------------
  /**
   * <code>isHeld</code> is a method to checks whether a key is held. Several keys can be
   * checked at once by combining them with bitwise or; in that case this method returns true
   * if any of them is held.
   *
   * @param KEY The key to be checked.
   *
   * @return A boolean value indicates whether a key is held.
   */
  public static boolean isHeld( int KEY )
  {
    if( ( m_keyStatus & KEY ) != 0 )
    {
      return true;
    }
    return false;
  }

  //---------------------------------------------------------------------------------------------
  /**
   * <code>hasPressed</code> is a method to checks whether at the last update of the
   * state of keys, any key of input device have been pressed.
   *
   * @return An boolean value indicates whether any key have been pressed.
   */
  public static boolean hasPressed()
  {
    if( m_lastKeyPressed != 0 )
    {
      return true;
    }
    else
    {
      return false;
    }
  }
  //---------------------------------------------------------------------------------------------
  /**
   * <code>isPressed</code> is a method to checks whether a key went down at the last update.
   * Several keys can be checked at once by combining them with bitwise or; in that case this
   * method returns true if any of them was pressed.
   *
   * @param KEY The key to be checked.
   *
   * @return A boolean value indicates whether a key is pressed.
   */
  public static boolean isPressed( int KEY )
  {
    if( ( m_lastKeyPressed & KEY ) != 0 )
    {
      return true;
    }
    else
    {
      return false;
    }
  }
  //---------------------------------------------------------------------------------------------
  /**
   * 将检测到的按键状态保存到环形缓存中
   *
   * @param keyCode The key code reported by the device.
   */
  static public void queueKey( int keyCode )
  {
    // Despite the name, enabled being true makes every key event ignored.
    if( enabled )
    {
      return;
    }

    int KEY_STATUS = 0;

    // Map device key codes to key bits; several codes share one bit
    switch( keyCode )
    {
    case -22:
    case -7:
    case 22:
      KEY_STATUS = 0x20000;
      break;
    case -21:
    case -6:
    case 21:
      KEY_STATUS = 0x10000;
      break;
    case -5:
    case 20:
      KEY_STATUS = 0x100000;
      break;
    case -4:
    case 5:
      KEY_STATUS = 8;
      break;
    case -3:
    case 2:
      KEY_STATUS = 4;
      break;
    case -2:
    case 6:
      KEY_STATUS = 2;
      break;
    case -1:
    case 1:
      KEY_STATUS = 1;
      break;
    case Canvas.KEY_POUND:
      KEY_STATUS = 0x20000;
      break;
    case Canvas.KEY_STAR:
      KEY_STATUS = 0x10000;
      break;
    case Canvas.KEY_NUM0:
      KEY_STATUS = 16;
      break;
    case Canvas.KEY_NUM1:
      KEY_STATUS = 32;
      break;
    case Canvas.KEY_NUM2:
      KEY_STATUS = 1;
      break;
    case Canvas.KEY_NUM3:
      KEY_STATUS = 128;
      break;
    case Canvas.KEY_NUM4:
      KEY_STATUS = 4;
      break;
    case Canvas.KEY_NUM5:
      KEY_STATUS = 0x100000;
      break;
    case Canvas.KEY_NUM6:
      KEY_STATUS = 8;
      break;
    case Canvas.KEY_NUM7:
      KEY_STATUS = 2048;
      break;
    case Canvas.KEY_NUM8:
      KEY_STATUS = 2;
      break;
    case Canvas.KEY_NUM9:
      KEY_STATUS = 8192;
      break;
    default:
      KEY_STATUS = 0;
      break;
    }

    // Bits are only ever ORed in and cleared only by reset, so keys never come back up between
    // resets.
    m_pressedKeys |= KEY_STATUS;

    // When the buffer is full the state is not queued, but the bits are still kept in
    // m_pressedKeys.
    if( ( m_bkBufferPos + 1 ) % m_maxKeyBufferLen != m_fwBufferPos )
    {
      m_keyBuffer[m_bkBufferPos] = m_pressedKeys;
      m_bkBufferPos ++;

      m_bkBufferPos %= m_maxKeyBufferLen;
    }
  }


  /**
   * Reference an event in timeline. It is the count of updates since the last key press that
   * was not a double tap, used for detecting a double tap.
   */
  private static int m_eventRef;
  /** Used for detecting whether continuously two pressed event is key same key */
  private static int m_lastPressed;
  /** The key code of double tap. */
  private static int m_doubleTapKey;

}
