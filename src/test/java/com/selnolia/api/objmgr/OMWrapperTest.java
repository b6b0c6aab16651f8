/*
 * Checks that OMWrapper.getObject creates the class mapped to an interface by finding a
 * constructor that matches the argument values. Each test first registers Mapped=MappedImpl with
 * the object manager from an in-memory stream, so getObject resolves the interface to MappedImpl.
 */
package com.selnolia.api.objmgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.util.Arrays;

import org.junit.Test;

public class OMWrapperTest {

	public interface Mapped {
	}

	public static class MappedImpl implements Mapped {
		/**
		 * Keeps the arguments in order so a test can see which constructor ran and what it
		 * received.
		 */
		final Object[] args;

		public MappedImpl(String a, Object b, Object c, Object d, boolean e, Object f, String g, String h,
				String i, String j, java.sql.Timestamp k, boolean l) {
			args = new Object[] { a, b, c, d, e, f, g, h, i, j, k, l };
		}

		public MappedImpl(String a, String b, String c, String d, int e) {
			args = new Object[] { a, b, c, d, e };
		}

		public MappedImpl(long a) {
			args = new Object[] { a };
		}
	}

	@Test
	public void createsTheMappedClassWithTwelveArgumentsOrAnArgumentArray() throws Exception {
		OMFactory.getObjManager().addToMap(new ByteArrayInputStream(
				(Mapped.class.getName() + "=" + MappedImpl.class.getName()).getBytes("ISO-8859-1")));

		// As Configurator creates FireRules: Booleans for boolean parameters, nulls allowed.
		Object twelve = OMWrapper.getObject(Mapped.class, "m", null, null, null, Boolean.TRUE, null, "USD", null,
				"ent", "org", new java.sql.Timestamp(0L), Boolean.FALSE);
		// Only the twelve-parameter constructor fits: the nulls go to reference parameters and the
		// Booleans to the boolean ones, arriving as true and false.
		assertTrue(twelve instanceof MappedImpl);
		assertEquals(Arrays.asList("m", null, null, null, true, null, "USD", null, "ent", "org",
				new java.sql.Timestamp(0L), false), Arrays.asList(((MappedImpl) twelve).args));

		// As ModelNodeFilter passes its FilterSpec values: one Object[] spreads over the parameters.
		Object five = OMWrapper.getObject(Mapped.class, new Object[] { "a", "b", "c", "d", 1 });
		assertEquals(Arrays.asList("a", "b", "c", "d", 1), Arrays.asList(((MappedImpl) five).args));
	}

	@Test
	public void aBoxedLongMatchesItsPrimitiveAndNoMatchingConstructorIsAnError() throws Exception {
		OMFactory.getObjManager().addToMap(new ByteArrayInputStream(
				(Mapped.class.getName() + "=" + MappedImpl.class.getName()).getBytes("ISO-8859-1")));

		// Long 7 selects the long constructor. A lone String fits no constructor, so getObject
		// must throw ObjMgrException.
		assertEquals(Arrays.asList(7L), Arrays.asList(((MappedImpl) OMWrapper.getObject(Mapped.class, Long.valueOf(7))).args));
		try {
			OMWrapper.getObject(Mapped.class, "no constructor takes one string");
			fail("no constructor matches");
		} catch (ObjMgrException expected) {
		}
	}
}
