package com.brileria.jsq.pictureanswer
