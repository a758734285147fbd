package result

/** The result screen's parameters, under the name the theme screens use. */
typealias ResultData = params.ResultParams
