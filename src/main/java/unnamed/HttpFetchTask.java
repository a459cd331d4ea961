/*
 * Fetches a text response for an ImageCache on whatever thread runs this task. The URL comes from
 * ImageCache.getUrl: addresses starting with "sms" use a new XConnection, and any other address
 * goes through Connector.open. The body is read one byte at a time, and each byte is appended as
 * one char. IO and security errors are swallowed, so the caller only ever sees the delivered
 * string.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

final class HttpFetchTask implements Runnable
{
    private final ImageCache owner;
    
    HttpFetchTask(ImageCache cache)
    {
        owner = cache;
    }
    
    public final void run()
    {
        HttpConnection connection = null;
        InputStream stream = null;
        StringBuffer buffer = new StringBuffer();
        try
        {
            String url = ImageCache.getUrl( owner );
            
			int ch;
            XConnection smsConnection = new XConnection();
            if ( url.startsWith( "sms" ) )
            {
                connection = (HttpConnection)smsConnection;
            }
            else
            {
                connection = (HttpConnection)Connector.open( url );
            }
            stream = connection.openInputStream();
            while ( (ch = stream.read()) != -1 )
            {
                buffer.append( (char)ch );
            }
        }
        catch ( IOException e ) { }
        catch ( SecurityException e ) { }
        finally
        {
            try
            {
                if ( stream != null )
                {
                    stream.close();
                }
                if ( connection != null )
                {
                    connection.close();
                }
            }
            catch ( IOException e ) { }
            
            // Delivery sits in finally, so the owner gets a response even after a failure: the
            // full body, a partial one, or an empty one when opening or reading failed.
            ImageCache.deliverResponse( owner, buffer.toString() );
        }
    }
}
