import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Static helpers for wrapping, scrolling, number images and character-by-character dialog text;
 * all scroll and dialog state is static, so only one scroll list and one dialog can be in progress
 * at a time.
 */
public final class TextUi
{
  private static int scrollBase = 0;
  private static int scrollPos = 0;

  private static byte unifontCount = (byte) 0;

  /** Number of characters of the dialog text revealed so far, used by <code>drawDialog</code> */
  public static int dialogRevealed = 0;
  /** Index of the first character of the last line drawn, used by <code>drawDialog</code> */
  private static int dialogStartIndex = 0;
  /** Number of line breaks on the current page, used by <code>drawDialog</code> */
  public static int dialogLineCount = 0;
  /** Page flag used by <code>drawDialog</code> */
  private static int dialogPageFlag = 0;
  /** Text of the dialog box */
  public static String dialogText = null;

  //---------------------------------------------------------------------------------------------
  /**
   * <code>wrapText</code> is a method that splits the <code>text</code> string into a series of
   * substrings due to the length of the display, and returns all the substrings in a <code>String</code>
   * array. Tags enclosed in <code>&lt; &gt;</code> and line breaks are skipped.
   *
   * @param text The string to split.
   * @param maxAdvance The maximum line advance (in pixels).
   * @param font The font.
   * @param limit Currently not used.
   *
   * @return A <code>String</code> array containing the result.
   */
  public static String[] wrapText( String text, int maxAdvance, Font font, char limit )
  {
    StringBuffer escapedtext = null, sb = null;

    String tempstr = null;

    /** The line being built. */
    String buffer = "";

    /** A temporary <code>Vector</code> to store result. */
    Vector v = new Vector();

    int currentAdvance = 0; // Width of the line being built.
    int pos = 0;
    char ch;

    // '|' marks the end of the text and flushes the last line
    sb = new StringBuffer( String.valueOf( text ) );
    // The appended '|' forces the final partial line into the result; a '|' inside the text also
    // ends a line there and is never copied.
    escapedtext = sb.append( '|' );

    while( true )
    {
      if( pos >= escapedtext.length() )
      {
        break;
      }

      ch = escapedtext.charAt( pos );

      if( ch == '<' )
      {
        // Skip the tag up to the closing '>'
        tempstr = escapedtext.toString().substring( pos );

        // If no '>' follows, indexOf returns -1 and pos stays put, so an unclosed '<' loops
        // forever.
        pos += tempstr.indexOf( ">" ) + 1;
        continue;
      }


      // The width of '\n' is added before the newline is skipped, so a newline narrows the current
      // line without breaking it.
      currentAdvance += font.charWidth( ch );

      if( ch == '\n' )
      {
        pos ++;
        continue;
      }

      // A character that would make the line reach maxAdvance is not consumed; the line is flushed
      // and the same character starts the next line.
      if( ( currentAdvance < maxAdvance ) && ch != '|' )
      {
        buffer = new StringBuffer( buffer ).append( ch ).toString();

        pos ++;
      }
      else
      {
        if( ch == '|' )
        {
          pos ++;
        }
        // A single character at least maxAdvance wide is never consumed: an empty line is flushed
        // each pass and the loop never ends.
        v.addElement( buffer );
        currentAdvance = 0;
        buffer = "";
      }
    }

    // Now convert the results into the result array
    String[] result = new String[v.size()];
    for( int i = 0; i < result.length; i ++ )
    {
      result[i] = (String) v.elementAt( i );
    }

    // Runs after every wrap because each appended character creates a new StringBuffer and String.
    System.gc();

    return result;
  }
  //---------------------------------------------------------------------------------------------
  /**
   * <code>parseShortList</code> is a method for converting a string into an <code>int</code>
   * array. Each value in the string must be separated with a character defined by <code>sep</code>.
   *
   * @param text The string to split.
   * @param sep The separator.
   *
   * @return A <code>int</code> array containing all numbers found in the <code>text</code>
   * string.
   */
  public static int[] parseShortList( String text, String sep )
  {
    String parseText = text;
    // Surrounding spaces are trimmed before parseInt sees them.
    parseText = parseText.trim();

    int sepCount = 0;
    // Counts separators to size the array: "3,5,7" with sep "," gives 2 separators and 3 slots.
    // Empty fields such as "3,,7" make parseInt throw.
    for( int index = 0; ( index = parseText.indexOf( sep, index ) ) != -1; index ++ )
    {
      ++ sepCount;
    }
    ++ sepCount;

    int[] result = new int[sepCount];

    //从0取到下一个分隔符
    int start = 0;
    int end = 0;
    int num = 0;
    while( ( end = parseText.indexOf( sep, start ) ) != -1 )
    {
      // The cast truncates each value to 16 bits before storing it in the int array; 70000 is
      // stored as 4464.
      result[num] = (short) Integer.parseInt( parseText.substring( start, end ) );
      // Skips one character only, so sep must be a single character or the next field starts with
      // part of the separator.
      start = end + 1;
      ++ num;
    }
    //取到字串结束
    result[num] = (short) Integer.parseInt( parseText.substring( start, parseText.length() ) );

    return result;

  }
  //---------------------------------------------------------------------------------------------
  /**
   * <code>drawShadowString</code> is a specialised version of the generic drawing string method
   * and implement a shadow text.
   *
   * @param g The Graphics instance.
   * @param text The string to draw.
   * @param x The X coordinate.
   * @param y The Y coordinate.
   * @param textColor The text color.
   * @param shadowColor The shadow color.
   * @param font The font.
   * @param anchor The text anchor.
   *
   */
  public static void drawShadowString( Graphics g, String text, int x, int y, int textColor,
                                       int shadowColor, Font font, int anchor )
  {

    g.setFont( font );

    g.setColor( shadowColor );
    // The shadow is drawn first, one pixel down and right, so the text drawn after it stays on
    // top.
    g.drawString( text, x + 1, y + 1, anchor | Graphics.TOP );
    g.setColor( textColor );
    g.drawString( text, x, y, anchor | Graphics.TOP );

    return;
  }
  //---------------------------------------------------------------------------------------------
  private static void advanceScroll( String[] srcStr, int speed, int unitHeight, int linesInView )
  {
    scrollPos += speed;
    if( scrollPos >= unitHeight )
    {
      // Keeps the leftover pixels: with unitHeight 12, position 10 plus speed 4 becomes 2 rather
      // than 0.
      scrollPos %= unitHeight;

      if( ++ scrollBase >= srcStr.length + linesInView )
      {
        scrollBase = 0;
      }
    }
  }
  //---------------------------------------------------------------------------------------------
  /**
   * <code>drawScrollList</code> is a method that implements a scroll view and then display all
   * text in <code>srcStrs</code> array.
   *
   * @param g The Graphics instance.
   * @param srcStrs The sourc string array.
   * @param font The font.
   * @param unitHeight The height of unit, according to font height.
   * @param textColor The text color.
   * @param shadowColor An color value for creating shadow effect. While scrolling, a negative
   * value disables the shadow effect.
   * @param posX The X coordinate of scroll view.
   * @param posY The Y coordinate of scroll view.
   * @param width The width of scroll view.
   * @param height The height of scroll view.
   * @param scrollStep Currently not used.
   * @param scrollStep2 The pixel of scrolling step.
   * @param mode The mode of scrolling: 0 or less scrolls automatically, 1 scrolls by keys and
   * automatically, greater values scroll by keys only.
   */
  public static void drawScrollList( Graphics g, String[] srcStrs, Font font, int unitHeight,
                                 int textColor, int shadowColor, int posX, int posY, int width,
                                 int height, int scrollStep, int scrollStep2, byte mode )
  {
    // 没必要滚
    if( srcStrs.length * unitHeight <= height )
    {
      // A list that fits the view is drawn statically with a shadow and without clipping;
      // shadowColor is not checked for negative here.
      g.setColor( textColor );
      g.setFont( font );
      for( int i = 0; i < srcStrs.length; i ++ )
      {
        drawShadowString( g, srcStrs[i], posX, posY + i * unitHeight, textColor, shadowColor, font,
            Graphics.LEFT );
      }
      return;
    }


    // The view is clipped to the screen bounds, not only to the given rectangle.
    final int screenWidth = ScreenConfig.screenWidth;
    final int screenHeight = ScreenConfig.screenHeight;
    final int anchor = Graphics.LEFT;
    final int left = posX;
    final int top = posY;
    final int clipX = 0;
    final int clipY = 0;
    final int clipRight = screenWidth;
    final int clipBottom = screenHeight;

    // ------------------------------------------------------------------------------------
    if( srcStrs == null )
    {
      Logger.logInfo( "[TextUi.drawScrollList] srcStrs is null" );
      return;
    }

    g.setFont( font );
    g.setColor( textColor );

    // 检查域参数
    int carea[] = new int[4];
    carea[0] = ( left < 0 ) ? 0 : left;
    carea[1] = ( top < 0 ) ? 0 : top;
    // Width and height are trimmed so the clip does not extend past the screen edge.
    carea[2] = ( left + width > clipRight + clipX ) ? clipRight + clipX - carea[0] : left + width
        - carea[0];
    carea[3] = ( top + height > clipBottom + clipY ) ? clipBottom + clipY - carea[1]
        : top + height - carea[1];
    g.setClip( carea[0], carea[1], carea[2], carea[3] );

    // 绘制
    int linesInView = ( ( height / unitHeight ) + 1 );
    // Starts linesInView lines before scrollBase, so at scrollBase 0 every index is negative and
    // the view is empty; text enters from the bottom.
    int start = scrollBase - linesInView;
    // Shifts every line up by the sub-line pixel offset for smooth scrolling.
    int y = top - scrollPos;

    // Stops once y is a line below the clip bottom, so off-screen lines are not drawn.
    for( int j = start; j < srcStrs.length && y < carea[1] + carea[3] + unitHeight; j ++, y +=
        unitHeight )
    {
      if( j < 0 )
      {
        continue;
      }

      // anchor is always LEFT here, so only the last branch runs.
      if( anchor == Graphics.HCENTER )
      {
        if( shadowColor < 0 )
        {
          g.drawString( srcStrs[j], left + width / 2, y, anchor | Graphics.TOP );
        }
        else
        {
          drawShadowString( g, srcStrs[j], left + width / 2, y, textColor, shadowColor, font,
              anchor );
        }
      }
      else if( anchor == Graphics.RIGHT )
      {
        if( shadowColor < 0 )
        {
          g.drawString( srcStrs[j], left + width, y, anchor | Graphics.TOP );
        }
        else
        {
          drawShadowString( g, srcStrs[j], left + width, y, textColor, shadowColor, font, anchor );
        }
      }
      else
      {
        if( shadowColor < 0 )
        {
          g.drawString( srcStrs[j], left, y, anchor | Graphics.TOP );
        }
        else
        {
          drawShadowString( g, srcStrs[j], left, y, textColor, shadowColor, font, anchor );
        }
      }
    }

    // 按键
    if( mode > 0 )
    {
      // Key bits 1 and 64 scroll back
      if( KeyState.isPressed( 1 ) ||
          KeyState.isHeld( 1 ) ||
          KeyState.isPressed( 64 ) ||
          KeyState.isHeld( 64 ) )
      {
        // Scrolling back wraps the pixel offset to the line above and decrements the base; below 0
        // it wraps to the end of the cycle.
        scrollPos -= scrollStep2;
        if( scrollPos <= 0 )
        {
          // scrollPos is zero or negative here, so this keeps the overshoot below unitHeight.
          scrollPos = unitHeight + scrollPos;
          if( -- scrollBase < 0 )
          {
            scrollBase = linesInView + srcStrs.length;
          }
        }
      }
      // Key bits 2 and 4096 scroll forward at double speed
      else if( KeyState.isPressed( 2 ) ||
          KeyState.isHeld( 2 ) ||
          KeyState.isPressed( 4096 ) ||
          KeyState.isHeld( 4096 ) )
      {
        // Doubles the step by shifting left one bit.
        advanceScroll( srcStrs, scrollStep2 << 1, unitHeight, linesInView );
      }
      else if( mode == 1 )
      {
        advanceScroll( srcStrs, scrollStep2, unitHeight, linesInView );
      }
    }
    else
    {
      advanceScroll( srcStrs, scrollStep2, unitHeight, linesInView );
    }

    // Restores a full-screen clip so later drawing is not clipped to the list.
    g.setClip( 0, 0, clipRight, clipBottom );

    return;
  }
  //---------------------------------------------------------------------------------------------
  /** Resets the scrolling which used by <code>drawScrollList</code>. */
  public static void resetScroll()
  {
    scrollBase = 0;
    scrollPos = 0;
  }
  //---------------------------------------------------------------------------------------------
  /**
   * Draws a number on the screen, using an image which stores the digits for rendering.
   * The image holds 11 cells of equal width: the digits 0 to 9 followed by the dot.
   *
   * @param g The graphics instance.
   * @param img The image with digits to be used for string rendering.
   * @param str The string to display.
   * @param fx The x-coordinate around which the number is centered.
   * @param fy The y-coordinate of the top of the digits.
   * @param unused Currently not used.
   * @param seperator Currently not used.
   * @param align Currently not used.
   * @param dotDist Currently not used.
   */
  public static void drawImageNumber( Graphics g, Image img, String str, int fx, int fy,
                                  int unused, int seperator, int align,
                                  char dotDist )
  {
    final int digitWidth = img.getWidth() / 11;
    final int digitHeight = img.getHeight();
    final int strLen = str.length();

    // 计算出的数字开始位置
    int countFX = fx - ( ( digitWidth ) * ( strLen / 2 - 1 ) + digitWidth / 2 );

    int c = 0;
    for( int i = 0; i < strLen; i ++ )
    {
      if( str.charAt( i ) == '.' )
      {
        // Cell 10 holds the dot; every other character is taken as a digit, so other characters
        // index outside the 11 cells.
        c = 10 * digitWidth;
      }
      else
      {
        c = ( str.charAt( i ) - '0' ) * digitWidth;
      }

      g.drawRegion( img, c, 0, digitWidth, digitHeight, Sprite.TRANS_NONE, countFX + i * digitWidth,
          fy, Graphics.LEFT | Graphics.TOP );
    }
    return;
  }
  //---------------------------------------------------------------------------------------------
  /**
   * <code>drawDialog</code> is a method that draws the dialog text character by character. Each
   * call reveals one more character; when the text area is full the text continues on a new page.
   *
   * @param g The graphics instance.
   * @param str the string to display.
   * @param startX The left part x-coordinate.
   * @param startY The top part y-coordinate.
   * @param maxX The right limit x-coordinate.
   * @param maxY The height of the text area.
   * @param f The font instance.
   * @param dist The distance between two lines.
   * @param lnSpacing Currently not used.
   * @param img The image to be display.
   * @param imgX The image left x-coordinate.
   * @param imgY The image top y-coordinate.
   * @param color The color used to draw text.
   */
  public static void drawDialog( Graphics g, String str, int startX, int startY, int maxX,
                             int maxY, Font f, int dist, int lnSpacing, Image img,
                             int imgX, int imgY, int color )
  {
    try
    {
      // 对话框的指针
      char c;
      int charWidth = 0;
      String s;

      boolean stop = false;

      // The text is taken from str only when empty or reset; later calls keep the stored text even
      // if str changes.
      if( TextUi.dialogText == null || TextUi.dialogText.equals( "" ) )
      {
        TextUi.dialogText = str;
      }

      g.setFont( f );
      int viewX = startX, viewY, viewH, viewY0, viewH0;
      viewY0 = viewY = startY;
      viewH0 = viewH = maxY;

      while( !stop )
      {
        // The loop runs once unless stop is cleared, and nothing in the body clears it.
        stop = true;
        dialogLineCount = 0;
        if( img != null )
        {
          g.drawImage( img, imgX, imgY, Graphics.LEFT | Graphics.TOP );
        }


        // Clips to the screen width minus a 10 pixel margin on each side, over the dialog area.
        g.setClip( 10, viewY0, ScreenConfig.screenWidth - 20, viewH0 );

        for( int i = 0; i < dialogRevealed; i ++ )
        {
          // 驱动对话框指针
          c = TextUi.dialogText.charAt( i );
          charWidth = f.charWidth( c );

          // One pixel of letter spacing is added to each character.
          charWidth ++;


          if( viewX + charWidth > maxX )
          {
            viewX = startX;
            viewY += dist;
            dialogLineCount ++;

            // When the next line would pass the bottom of the area, the text is cut at the start
            // of the last line drawn and the revealed count is limited to it, starting a new page.
            if( viewY + dist > startY + maxY )
            {
              if( dialogPageFlag >= 0 )
              {
                dialogPageFlag = 0;
                // Continue on a new page, starting with the last line drawn
                TextUi.dialogText = TextUi.dialogText.substring( dialogStartIndex );
                viewX = startX;
                viewY0 = viewY = viewY0;
                viewH = viewH0;

                dialogRevealed = Math.min( dialogStartIndex, TextUi.dialogText.length() );

                break;
              }
              else
              {
                dialogPageFlag ++;
              }

              break;
            }
            else
            {
              // Remembers the index where the latest line begins, used as the cut point for the
              // next page.
              dialogStartIndex = i;
            }
          }

          s = String.valueOf( c );
          // Each character is drawn alone so the revealed text grows one character per call.
          drawShadowString( g, s, viewX, viewY, color, 0xffe7a5, f, Graphics.LEFT );

          viewX += charWidth;
        }

        // 决定是否改变对话框指针
        if( dialogPageFlag == 0 &&
             dialogRevealed < TextUi.dialogText.length() )
        {
          dialogRevealed ++;
        }

        GraphicsUtil.setFullClip( g );
      }
    }
    catch( Exception e )
    {
      // dialogText can still be null here if the exception came before it was set.
      Logger.logDebug( "dialog.length = " + TextUi.dialogText.length() );
      Logger.logDebug( "dialogRevealed = " + dialogRevealed );
      Logger.logError( e );
    }
    return;
  }
  //---------------------------------------------------------------------------------------------
  /**
   * <code>resetDialog</code> is a method that reset the dialog, subsequent call <code>drawDialog</code>
   * method will draw the dialog from beginning.
   */
  public static void resetDialog()
  {
    // Reset number of revealed characters
    dialogRevealed = 0;
    // Reset line counter
    dialogLineCount = 0;
    // Clean page flag
    dialogPageFlag = 0;
    // Reset text
    dialogText = null;
  }
  //---------------------------------------------------------------------------------------------
} /* End of class TextUi */
