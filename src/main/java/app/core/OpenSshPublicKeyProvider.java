/*
 * Key provider that reads the public key from separate OpenSSH public key text and leaves private
 * key parsing to the inherited PKCS8 code. Its nested factory registers it under the name OpenSSH.
 */
package app.core;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.security.PublicKey;

import com.hierynomus.sshj.userauth.keyprovider.OpenSSHKeyFileUtil;
import net.schmizz.sshj.userauth.keyprovider.FileKeyProvider;
import net.schmizz.sshj.userauth.keyprovider.PKCS8KeyFile;
import net.schmizz.sshj.userauth.password.PasswordFinder;

public class OpenSshPublicKeyProvider extends PKCS8KeyFile {

  public PublicKey publicKey;

  public static class Factory2 implements net.schmizz.sshj.common.Factory.Named {
    @Override
    public FileKeyProvider create() {
      return new OpenSshPublicKeyProvider();
    }

    @Override
    public String getName() {
      return "OpenSSH";
    }
  }

  private void readKey(Reader reader) throws IOException {
    OpenSSHKeyFileUtil.ParsedPubKey result = OpenSSHKeyFileUtil.initPubKey(reader);
    this.type = result.getType();
    this.publicKey = result.getPubKey();
  }

  @Override
  public void init(String privateKeyText, String publicKeyText, PasswordFinder passwordSource) {
    if (publicKeyText != null) {
      try {
        readKey(new StringReader(publicKeyText));
      } catch (IOException e) {
        this.log.warn("Error reading public key: {}", e.toString());
      }
    }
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
