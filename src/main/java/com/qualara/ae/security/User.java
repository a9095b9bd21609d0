package com.qualara.ae.security;

import com.qualara.ae.client.exception.SecurityApiException;
import com.qualara.ae.codes.ApplicationCode;
import com.qualara.ae.security.tokens.AuthenticationToken;
import com.qualara.utilities.config.Config;
import com.qualara.utilities.path.Path;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.Serializable;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.TreeSet;

import javax.security.auth.Subject;

/**
 * A user of the server, named within its consumer, with its groups and permissions. The
 * {@code with...} methods give changed copies; the group collection is shared and may be changed.
 */
public class User implements Serializable {

	private static final long serialVersionUID = 1L;

	private final Consumer consumer;
	private final String name;
	private Collection<Group> groups = new LinkedHashSet<Group>();
	private Permissions permissions = Permissions.empty();
	private String executionId;
	private Path rootPath;
	private transient Subject subject;
	private AuthenticationToken authenticationToken;
	private int serverPort;
	private String serverUrl;

	public User(Consumer consumer, String name) {
		this.consumer = consumer;
		this.name = name;
	}

	private User copy(Consumer newConsumer) {
		User u = new User(newConsumer, name);
		u.groups = groups;
		u.permissions = permissions;
		u.executionId = executionId;
		u.rootPath = rootPath;
		u.subject = subject;
		u.authenticationToken = authenticationToken;
		u.serverPort = serverPort;
		u.serverUrl = serverUrl;
		return u;
	}

	public Consumer getConsumer() {
		return consumer;
	}

	public String getName() {
		return name;
	}

	public Collection<Group> getGroups() {
		return groups;
	}

	public Permissions getPermissions() {
		return permissions;
	}

	public String getExecutionId() {
		return executionId;
	}

	/** The root folder of all consumers: the one set on this user, else {@code root.folder.path}. */
	public Path getRootPath() {
		return rootPath != null ? rootPath : new Path(Config.getString("root.folder.path")).asAbsolute();
	}

	/** The user's context folder: its consumer's folder under the root folder. */
	public Path getContextPath() {
		return getRootPath().appendPart(consumer.getName());
	}

	/** The Kerberos identity of the user, or null when it did not log in with Kerberos. */
	public Subject getSubject() {
		return subject;
	}

	public AuthenticationToken getAuthenticationToken() {
		return authenticationToken;
	}

	/**
	 * Checks that the user holds all the given permissions.
	 * @throws SecurityApiException SECURITY_PERMISSION_REQUIRED when one is missing
	 */
	public void implies(Permissions required) {
		if (!permissions.implies(required)) {
			throw new SecurityApiException(ApplicationCode.SECURITY_PERMISSION_REQUIRED);
		}
	}

	public User withConsumer(Consumer newConsumer) {
		return copy(newConsumer);
	}

	public User withPermissions(Permissions newPermissions) {
		User u = copy(consumer);
		u.permissions = newPermissions;
		return u;
	}

	public User withExecutionId(String newExecutionId) {
		User u = copy(consumer);
		u.executionId = newExecutionId;
		return u;
	}

	public User withRootPath(Path newRootPath) {
		User u = copy(consumer);
		u.rootPath = newRootPath;
		return u;
	}

	public User withSubject(Subject newSubject, AuthenticationToken token) {
		User u = copy(consumer);
		u.subject = newSubject;
		u.authenticationToken = token;
		return u;
	}

	/** Sets the port of the server the user talks to (remote clients); returns this user. */
	public User withServerPort(int port) {
		this.serverPort = port;
		return this;
	}

	/** Sets the address of the server the user talks to (remote clients); returns this user. */
	public User withServerUrl(String url) {
		this.serverUrl = url;
		return this;
	}

	/**
	 * Writes the consumer, name, execution id, groups and permissions. The root path (read from
	 * the settings on the other side), the Kerberos identity and the server address are not written.
	 */
	public void write(ObjectOutput out) throws IOException {
		out.writeUTF(consumer.getName());
		out.writeUTF(name);
		out.writeBoolean(executionId != null);
		if (executionId != null) {
			out.writeUTF(executionId);
		}
		out.writeInt(groups.size());
		for (Group g : groups) {
			out.writeUTF(g.getName());
		}
		TreeSet<Permission> perms = new TreeSet<Permission>();
		for (Permission p : permissions) {
			perms.add(p);
		}
		out.writeInt(perms.size());
		for (Permission p : perms) {
			out.writeUTF(p.getName());
		}
	}

	/** Reads a user written by {@link #write(ObjectOutput)}. */
	public static User extract(ObjectInput in) throws IOException {
		User u = new User(new Consumer(in.readUTF()), in.readUTF());
		if (in.readBoolean()) {
			u.executionId = in.readUTF();
		}
		for (int i = in.readInt(); i > 0; i--) {
			u.groups.add(new Group(in.readUTF()));
		}
		TreeSet<Permission> perms = new TreeSet<Permission>();
		for (int i = in.readInt(); i > 0; i--) {
			perms.add(new Permission(in.readUTF()));
		}
		u.permissions = Permissions.of(perms);
		return u;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof User)) {
			return false;
		}
		User u = (User) o;
		return Objects.equals(consumer, u.consumer) && Objects.equals(name, u.name);
	}

	@Override
	public int hashCode() {
		return Objects.hash(consumer, name);
	}

	@Override
	public String toString() {
		return (consumer == null ? "" : consumer.getName()) + "/" + name;
	}
}
