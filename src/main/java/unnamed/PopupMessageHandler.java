/*
 * Shows the controller's popup for tagged events of POPUP_MESSAGE_TYPE and ignores all other
 * events. It first applies default styling, taking layout values from the bottom bar and the home
 * button when they exist. When the value is a TimedText with text and a positive timeout, it then
 * places the popup at the bottom edge, sizes it from the wrapped text and starts it.
 */
package unnamed;

import javax.microedition.lcdui.Font;

// Displays a popup message for incoming messages of type PopupMessageHandler.POPUP_MESSAGE_TYPE
public final class PopupMessageHandler extends EventHandler
{

	/* Message type used to signal a popup message */
    public static int POPUP_MESSAGE_TYPE = TaggedValue.intern( "POPUPMESSAGE" );
    
    
    public final void handleEvent( MainController mainCtl, Object event )
    {

        if ( !( event instanceof TaggedValue ) )
            return;
        TaggedValue taggedValue = ( TaggedValue ) event;
        
        if ( POPUP_MESSAGE_TYPE != taggedValue.id )
            return;
        
        if ( null == mainCtl || null == mainCtl.getMessagePopup() )
            return;
        
        SlideTransition popup = mainCtl.getMessagePopup();

        // Apply defaults
        
        if ( null != popup )
        {
        	
            // These defaults are applied to every popup event, even when the value is not a
            // TimedText. Most of them are overwritten below when a message is shown.
            popup.height = 30;
            
            popup.color = 0xFF0000;
            popup.borderColor = 0x000000;
            popup.borderWidth = 1;
            popup.textColor = 0XFFFFFF;
            popup.font = Font.getFont( Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL );
            
            // Without a bottom bar or home button, bottomZOrder, contentHeight and sideMargin keep
            // their earlier values.
            if ( null != mainCtl.bottomBar )
            {
	            popup.bottomZOrder = mainCtl.bottomBar.zOrder;
	            popup.contentHeight = mainCtl.bottomBar.y;
            }
            
            if ( null != mainCtl.buttonHome )
            {
            	popup.sideMargin = mainCtl.buttonHome.width / 2;
            }
            
        }

        if ( taggedValue.value instanceof TimedText )
        {
	        TimedText msg = ( TimedText ) taggedValue.value;
	        if ( null != popup && null != msg )
	        {
	            
	            // With null text or a timeout of zero or less, only the defaults are applied and
	            // the popup stays hidden.
	            if ( null != msg.text && 0 < msg.timeoutMillis )
	            {
		
		            // sideMargin is a margin on both sides. Example: canvas 240 and sideMargin 20
		            // give width 200 and x 20.
		            popup.width = popup.screen.getWidth() - 2 * popup.sideMargin;
		            // y equals the screen height, so the popup's top edge sits on the bottom edge
		            // of the canvas.
		            popup.y = popup.screen.getHeight();
		            popup.x = popup.sideMargin;
		
		
		            // Define some props
		            popup.borderWidth = 2;
		            popup.threshold = popup.screen.getHeight() / 2;
		            popup.color = 0XBBFFFFFF;  // ARGB
		            popup.textColor = 0XFF000000;
		            popup.borderColor = 0XFF888888;
		            popup.lineSpacing = 4;
		
		
		            // A provisional height, which is replaced when a font is set.
		            popup.height = popup.threshold + 2;
		
		            // Calculate size
		            if ( null != popup.font )
		            {
		
		                int lineHeight = popup.font.getHeight();
		
		                int lines = 1;
		
		                popup.text =  msg.text;
		
		                String tmp = popup.wrapText( msg.text );
		
		                // Each newline adds one line. Example: "a\nb\nc" gives 3.
		                for ( int pos = 0; -1 != tmp.indexOf( '\n', pos ); pos = tmp.indexOf( '\n', pos ) + 1 )
		                    lines++;
		
		                // Example: line height 15, 3 lines and spacing 4 give 49. height is then
		                // 49 + 4 + 10 = 63 and speed is max(6, 2) = 6.
		                int textHeight = lineHeight * lines + popup.lineSpacing;
		
		                popup.height = textHeight + ( popup.borderWidth << 1 ) + 10; // Extra on margin
		
		                
		                popup.text = tmp;
		                
		                // Example: contentHeight 280 (the bottom bar's y) and textHeight 49 give a
		                // threshold of 231.
		                popup.threshold = popup.contentHeight - textHeight;
		                
		                int speed = Math.max( popup.height / 10, 2 );
		                if ( 0 < speed )
		                    popup.speed = speed;
		                
		            }
		            
		            // One below bottomZOrder, which comes from the bottom bar when one exists.
		            popup.zOrder = popup.bottomZOrder - 1;
		            popup.visible = true;
		
					popup.screen.requestPaint(true);
					
		            if ( 0 < msg.timeoutMillis )
		                popup.duration = msg.timeoutMillis;
		
		            popup.running = true;
	            }
	        }
        }
    }
    
}
