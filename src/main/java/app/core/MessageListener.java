package app.core;

public interface MessageListener
    extends net.schmizz.sshj.userauth.keyprovider.KeyProvider
{
    /**
     * Adds one message callback to the KeyProvider contract.
     */
    public void onMessage(String contentPath, String sourcePathId, PasswordSource source);
    }
