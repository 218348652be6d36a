/*
 * Both the constructor and the overridden method have empty bodies, so the helper and the argument
 * are ignored.
 */
package app.ui;

import androidx.annotation.NonNull;

public class LogoutCompleteListener implements f.c.a.c.n.d_2<Void> {
  public LogoutCompleteListener(GoogleSignInHelper googleSignInHelper) {

  }

  @Override
  public void a(@NonNull f.c.a.c.n.h_2<Void> task) {
  }
}
