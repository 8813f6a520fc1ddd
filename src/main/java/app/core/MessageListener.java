package app.core;

public interface MessageListener
    extends BaseListener
{
    /**
     * Adds one message callback to the BaseListener contract.
     */
    public void onMessage(String contentPath, String sourcePathId, PasswordSource source);
    }
