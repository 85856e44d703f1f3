// Stand-in for the host program's API (the host can't be had here): the parameters (genes) of a
// SeqGeq data set.
package com.flowjo.lib.parameters;

import java.util.List;

public interface ParameterSetMgrInterface {

    List<String> getParameterNames();
}
