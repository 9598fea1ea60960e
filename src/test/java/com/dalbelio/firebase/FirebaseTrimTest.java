/*
 * Runs TrimForFirebaseLimit on sample values: null and the empty string both give null, and the
 * other inputs come back lower-case, at most 36 characters long, and shortened in the ways the
 * expected strings show.
 */
package com.dalbelio.firebase;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Firebase user property values are cut to its 36-character limit. */
public class FirebaseTrimTest {

	@Test
	public void longValuesAreShortenedToThirtySixCharacters() {
		FirebaseImpl firebase = new FirebaseImpl();
		assertNull(firebase.TrimForFirebaseLimit(null));
		assertNull(firebase.TrimForFirebaseLimit(""));
		assertEquals("sos_gp_roasup_tier1_campaign_2023_ab", firebase.TrimForFirebaseLimit("SOS_GP_Roasup_Tier1_Campaign_2023_AB"));
		assertEquals("r_t1_tt_23_uty_campaign", firebase.TrimForFirebaseLimit("SOS_GP_Roasup_Tier1_TikTok_2023_Unity_Campaign (copy)"));
		assertEquals("r_t1_a__b_c_____x", firebase.TrimForFirebaseLimit("Sos_gp__roasup_tier1_a_____b____c_________________x"));
		// Only the length needs cutting here: the first 36 characters are kept and "_rest" is
		// dropped.
		assertEquals("abcdefghijklmnopqrstuvwxyz0123456789", firebase.TrimForFirebaseLimit("abcdefghijklmnopqrstuvwxyz0123456789_rest"));
	}
}
