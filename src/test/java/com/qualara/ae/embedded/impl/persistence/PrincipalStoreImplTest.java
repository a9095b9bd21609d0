/*
 * Boots only the embedded store and runs the principal store checks inside one transaction of the
 * acme consumer's store. check() creates, looks up and deletes principals and assigns them roles
 * and permissions, asserting the message id of each refused call. After the transaction, the
 * consumer store's principals for acme are compared with what check() leaves behind.
 */
package com.qualara.ae.embedded.impl.persistence;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.qualara.ae.codes.ApplicationCode;
import com.qualara.ae.module.ServerMain;
import com.qualara.ae.persistence.PrincipalsStore;
import com.qualara.ae.persistence.Store;
import com.qualara.ae.persistence.StoreProvider;
import com.qualara.ae.persistence.data.Principal;
import com.qualara.ae.persistence.exception.PersistenceException;
import com.qualara.ae.security.Consumer;
import com.qualara.ae.security.Permission;
import com.qualara.ae.security.Permissions;
import com.qualara.ae.security.PermissionsDef;
import com.qualara.ae.security.Role;
import com.qualara.utilities.i18n.LocMsgId;
import com.qualara.utilities.services.ServiceRegistrar;

import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;

class PrincipalStoreImplTest {

	/**
	 * Runs r, requires a PersistenceException and returns its message id so that callers can
	 * compare codes.
	 */
	static LocMsgId code(Runnable r) {
		return assertThrows(PersistenceException.class, r::run).getLocMsg().getMsgId();
	}

	@Test
	void principalGetsRolesAndPermissionsFromTheStart() throws Exception {
		Properties settings = new Properties();
		settings.setProperty("ae.modules", "embeddedstore");
		ServerMain server = ServerMain.start(settings);
		try {
			StoreProvider provider = ServiceRegistrar.get().getService(StoreProvider.class)
					.createForConsumer(new Consumer("acme"));
			provider.<Void>getTransaction().run(store -> {
				check(store);
				return null;
			});
			// bob was deleted at the end of check(), so only the group staff and the user acme
			// remain.
			assertEquals(java.util.Set.of("acme", "staff"), ConsumersStoreImpl.getConsumersStoreImpl().getPrincipals("acme")
					.stream().map(Principal::getName).collect(java.util.stream.Collectors.toSet()));
		} finally {
			server.stop();
		}
	}

	void check(Store embedded) {
		PrincipalsStore store = embedded.getPrincipalStore();
		Principal bob = new Principal("bob", Principal.Type.USER);
		store.createPrincipal(bob);
		store.createPrincipal(new Principal("staff", Principal.Type.GROUP));

		// The store hands back the same instance that was created. The plain lookup is
		// case-sensitive and the ignore-case one is not.
		assertSame(bob, store.getPrincipal("bob"));
		assertSame(bob, store.getPrincipalIgnoreCase("BOB"));
		assertNull(store.getPrincipal("Bob"));
		assertEquals(List.of("staff"), store.getGroupPrincipals().stream().map(Principal::getName).toList());
		// A second create under an existing name is refused.
		assertEquals(ApplicationCode.SECURITY_PRINCIPAL_CANNOT_CREATE, code(() -> store.createPrincipal(bob)));

		Role user = new Role("User");
		// The role must exist in the roles store before it can be given to a principal.
		assertEquals(ApplicationCode.SECURITY_ROLE_CANNOT_GET, code(() -> store.addPrincipalRole(bob, user, false)));
		embedded.getRolesStore().createRole(user);
		store.addPrincipalRole(bob, user, false);
		// Adding the same role with the flag false and then with true both succeed, but adding it
		// again with false is refused, and the role list still holds it once.
		store.addPrincipalRole(bob, user, true);
		assertEquals(ApplicationCode.SECURITY_PRINCIPAL_ROLE_ALREADY_EXISTS,
				code(() -> store.addPrincipalRole(bob, user, false)));
		assertEquals(List.of(user), List.copyOf(store.getPrincipalRoles(bob)));

		store.addPrincipalPermission(bob, PermissionsDef.EXECUTE);
		assertTrue(store.getPrincipalPermissions(bob).implies(Permissions.of(PermissionsDef.EXECUTE)));
		assertEquals(ApplicationCode.SECURITY_PRINCIPAL_PERMISSION_ALREADY_EXISTS,
				code(() -> store.addPrincipalPermission(bob, PermissionsDef.EXECUTE)));
		// A permission the store does not know cannot be granted.
		assertEquals(ApplicationCode.SECURITY_PRINCIPAL_CANNOT_GET_PERMISSION,
				code(() -> store.addPrincipalPermission(bob, new Permission("NO.SUCH"))));

		assertTrue(store.deletePrincipal(bob));
		// After deletion the principal cannot be found, so role changes on it fail.
		assertEquals(ApplicationCode.SECURITY_PRINCIPAL_CANNOT_GET, code(() -> store.addPrincipalRole(bob, user, true)));
		// a principal made again under a deleted name starts without the old roles and permissions
		store.createPrincipal(bob);
		assertTrue(store.getPrincipalRoles(bob).isEmpty() && store.getPrincipalPermissions(bob).isEmpty());
		assertTrue(store.deletePrincipal(bob));
		// Left in place so that the consumer-level lookup after the transaction finds acme.
		store.createPrincipal(new Principal("acme", Principal.Type.USER));
	}
}
