/*
 * Retrofit GET call that fetches the contacts of one company, passed as company_id.
 */
package com.dranomex.leader.nadc.communicator;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiGetCompanyContacts {
    @GET("/index.php?method=get_company_contacts")
    Call<RawGetCompanyContacts> getCompanyContacts (@Query ("company_id") long company_id);
}
