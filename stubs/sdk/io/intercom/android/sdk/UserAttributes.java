// Stand-in for the Intercom support SDK (see Intercom.java).
package io.intercom.android.sdk;

/**
 * Takes only name and email, unlike Intercom's builder, which has more.
 */
public class UserAttributes {
  private final String name;
  private final String email;

  private UserAttributes(String name, String email) {
    this.name = name;
    this.email = email;
  }

  public String getName() {
    return name;
  }

  public String getEmail() {
    return email;
  }

  public static class Builder {
    private String name;
    private String email;

    public Builder withName(String name) {
      this.name = name;
      return this;
    }

    public Builder withEmail(String email) {
      this.email = email;
      return this;
    }

    public UserAttributes build() {
      return new UserAttributes(name, email);
    }
  }
}
