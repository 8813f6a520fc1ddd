/*
 * Builds an Android BeginGetCredentialOption from an id, a type and a Bundle, passing them to its
 * constructor unchanged.
 */
package app.core;

import android.os.Bundle;
import android.service.credentials.BeginGetCredentialOption;

public abstract class CredentialOptionFactory {

    public static BeginGetCredentialOption createBeginGetOption(String id,String type,Bundle creds){
        return new BeginGetCredentialOption(id,type,creds);
    }

}
