/*
 * Plain holder for web API session fields; serviceUser decides whether settings show the API
 * server choice.
 */
package com.talvovio.ipcamerarecorder;

public class WebApiMobileSession {
  public int userId;
  public String sessionId;
  public long expiration;
  public String webServiceUrl;
  public String userEmail;
  public String userPassword;
  public String userToken;
  public boolean serviceUser;
}
