/*
 * Base activity that subscribes to SkinManager events for its lifetime and passes each event's
 * name and reason to onEvent, which subclasses override. Registration happens in onCreate and
 * removal in onDestroy, both using the same listener object.
 */
package ru.aldevo;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import ru.aldevo.skin.SkinManager;
import ru.aldevo.listener.StringPairConsumer;

public abstract class BaseActivity extends AppCompatActivity
{
    // Forwards events from SkinManager to this activity
    private final class EventForwarder implements StringPairConsumer
    {
        @Override
        public void accept( String eventName, String reason )
        {
            dispatchEvent( eventName, reason );
        }
    }

    /**
     * A single listener is kept in a field, so removeListener in onDestroy receives the very
     * object that was added in onCreate.
     */
    private final StringPairConsumer eventListener = new EventForwarder();

    protected void dispatchEvent( String eventName, String reason )
    {
        onEvent( eventName, reason );
    }

    /**
     * Does nothing by default, so activities that ignore skin events need no override.
     */
    protected void onEvent( String eventName, String reason )
    {
    }

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        SkinManager.getInstance().addListener( eventListener );
    }

    @Override
    protected void onDestroy()
    {
        SkinManager.getInstance().removeListener( eventListener );
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState( Bundle outState )
    {
        super.onSaveInstanceState( outState );
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

}
