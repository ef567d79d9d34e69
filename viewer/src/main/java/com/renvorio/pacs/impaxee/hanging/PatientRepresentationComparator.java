/*
 * Sorts patient representations by patient name. Missing names sort first. Family names are
 * compared first, and given names only break a tie. A collator for the default locale at secondary
 * strength does the comparing, so case is ignored but accents still count.
 */
package com.renvorio.pacs.impaxee.hanging;

import java.text.Collator;
import java.util.Comparator;

import org.dcm4che3.data.PersonName;

public class PatientRepresentationComparator implements Comparator<IPatientRepresentation> {

  @Override
  public int compare(IPatientRepresentation o1, IPatientRepresentation o2) {
    PersonName n1 = o1.getPatientName();
    PersonName n2 = o2.getPatientName();

    if (n1 == null) {
      if (n2 == null) {
        return 0;
      } else {
        return -1;
      }
    } else {
      if (n2 == null) {
        return 1;
      } else {
        return compareNames(n1, n2);
      }
    }
  }

  private int compareNames(PersonName n1, PersonName n2) {
    // A new collator is built on every comparison, so a change of the default locale takes effect
    // on the next compare.
    Collator coll = Collator.getInstance();
    coll.setStrength(Collator.SECONDARY);
    int cmp = compareNames(coll, n1.get(PersonName.Component.FamilyName), 
                           n2.get(PersonName.Component.FamilyName));
    if (cmp != 0) {
      return cmp;
    }
    return compareNames(coll, n1.get(PersonName.Component.GivenName), 
                           n2.get(PersonName.Component.GivenName));
  }

  private int compareNames(Collator coll, String s1, String s2) {
    // Applies the same null-first rule as compare to one name part, for example null against
    // "Smith" gives -1.
    if (s1 == null) {
      if (s2 == null) {
        return 0;
      } else {
        return -1;
      }
    } else {
      if (s2 == null) {
        return 1;
      } else {
        return coll.compare(s1, s2);
      }
    }
  }
}
