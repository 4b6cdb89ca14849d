package com.belvito.rcpricecheck.data.repository
