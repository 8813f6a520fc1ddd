package app.core;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.security.PublicKey;

public class OpenSshPublicKeyProvider extends BaseKeyProvider {

  public PublicKey publicKey;

  public static class Factory2 implements net.schmizz.sshj.common.Factory.Named {
    @Override
    public MessageListener create() {
      return new OpenSshPublicKeyProvider();
    }

    @Override
    public String getName() {
      return "OpenSSH";
    }
  }

  private void readKey(Reader reader) throws IOException {
    OpenSshPublicKeyReader.Result result = OpenSshPublicKeyReader.read(reader);
    this.keyType = result.getKeyType();
    this.publicKey = result.getPublicKey();
  }

  @Override
  public void init(String privateKeyText, String publicKeyText, PasswordSource passwordSource) {
    // A read failure is only logged. publicKey then keeps its earlier value, and getPublic falls
    // back to the base class.
    if (publicKeyText != null) {
      try {
        readKey(new StringReader(publicKeyText));
      } catch (IOException e) {
        this.log.warn("Error reading public key: {}", e.toString());
      }
    }
    // The public text is handled here and null goes to super, so the base class never parses it a
    // second time.
    super.init(privateKeyText, null, passwordSource);
  }

  @Override
  public PublicKey getPublic() throws IOException {
    PublicKey publicKey = this.publicKey;
    if (publicKey != null) {
      return publicKey;
    }
    return super.getPublic();
  }
}
